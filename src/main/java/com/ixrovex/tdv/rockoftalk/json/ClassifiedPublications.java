/*
 * Describes a publication. Two instances are equal when publisherName and publisherCode both
 * match, with null matching null, whatever their weight, flags or market.
 */
package com.ixrovex.tdv.rockoftalk.json;

public class ClassifiedPublications {
	public float weight;
	public String publisherName;
	public String publisherCode;
	public String platformSource;
	public boolean appOnly;
	public boolean national;
	public String market;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ClassifiedPublications)) return false;

		ClassifiedPublications that = (ClassifiedPublications) o;

		if (publisherCode != null ? !publisherCode.equals(that.publisherCode) : that.publisherCode != null)
			return false;
		if (publisherName != null ? !publisherName.equals(that.publisherName) : that.publisherName != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// The hash is built from the same two fields as equals, so equal objects hash alike; with
		// both fields null, the result is 0.
		int result = publisherName != null ? publisherName.hashCode() : 0;
		result = 31 * result + (publisherCode != null ? publisherCode.hashCode() : 0);
		return result;
	}
}
