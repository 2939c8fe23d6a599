package vallelin.sdk;

import java.util.ArrayList;
import java.util.Iterator;

import vallelin.sdk.model.TimeoutDuration;

/**
 * This class contains the parameters needed to request an ad.
 * 
 * <p>
 * {@link #setLatestAd(boolean)} selects whether the latest ad or a random
 * eligible ad is requested.
 * </p>
 * 
 * <p>
 * You can request ads with one or more keywords.
 * </p>
 */
public class AdRequest  {
	
	private TimeoutDuration length;
	private String adName;
	private String stationFormat;
	private String genre;
	private ArrayList<String> keywords = new ArrayList<String>();
	private boolean latestAd;
	
	public AdRequest() {
		super();
		keywords = new ArrayList<String>();
		genre = null;
		stationFormat = null;
		// Without an explicit length, a request asks for TimeoutDuration.TWENTY_SECOND. latestAd
		// is false, so a random eligible ad is requested.
		length = TimeoutDuration.TWENTY_SECOND;
		setLatestAd(false);
	}

	/**
	 * Creates a request for an ad of the given length.
	 * 
	 * @param adLength    Length of ad
	 */
	public AdRequest(TimeoutDuration adLength) {
		// Stores adLength as given, null included. latestAd keeps the field default of false,
		// which matches the no-argument constructor.
		keywords = new ArrayList<String>();
		genre = null;
		stationFormat = null;
		length = adLength;
	}

	/**
	 * Adds a single keyword.  There is no validation done by the SDK.
	 * 
	 * @param keyword    Keyword to add
	 */
	public void addKeyword(String keyword) {
		keywords.add(keyword);
	}

	/**
	 * Returns the ad name.
	 * 
	 * @return  Depending on use, this may or may not be set
	 */
	public String getAdName() {
		return this.adName;
	}

	/**
	 * Returns the genre or null if one was not set
	 * 
	 * @return  Returns null or a genre
	 */
	public String getGenre() {
		return genre;
	}

	/**
	 * Returns the list of keywords.  This is the actual reference so manipulating
	 * it would be the same as using {@link #addKeyword(String)}
	 * 
	 * @return  List of keywords
	 */
	public ArrayList<String> getKeywords() {
		return keywords;
	}

	/**
	 * Returns the Length or null if one was not set
	 * 
	 * @return Length of ad
	 */
	public TimeoutDuration getLength() {
		return length;
	}

	/**
	 * Returns the station format or null if one was not set
	 * 
	 * @return Station Format or null
	 */
	public String getStationFormat() {
		return stationFormat;
	}

	/**
	 * Returns if it is set in the latest ad for finding the most recent or
	 * random if not set.
	 * 
	 * @return Latest or not
	 */
	public boolean isLatestAd() {
		return latestAd;
	}

	/**
	 * Returns list of keywords as a comma delimited string with an indent.
	 * 
	 * @return  All keywords as a comma separated string
	 */
	public String keywordsAsCommaDelimitedString() {
		String results = "";

		// An empty list gives an empty string with no Keywords header. For [a, b, c] the result is
		// a newline, a tab, then Keywords: a, b, c.
		if (keywords.size() > 0) {
			results = results + "\n\tKeywords: ";
			// the first keyword is taken out to be joined without a leading comma, then put back
			String first = keywords.remove(0);
			results = results + first;
			Iterator<String> iterator = keywords.iterator();
			while (iterator.hasNext()) {
				results = results + ", " + iterator.next();
			}
			// Reinserting at index 0 restores the original order. Both the removal and the
			// reinsertion shift every other element by one place.
			keywords.add(0, first);
		}
		
		return results;
	}
	
	/**
	 * Sets the ad name.
	 * 
	 * @param name
	 */
	public void setAdName(String name) {
		adName = name;
	}
	
	/**
	 * Sets the Genre.
	 */
	public void setGenre(String genre) {
		this.genre = genre;
	}

	/**
	 * Sets the keywords.  Make sure to read {@link #getKeywords()} for details.
	 * 
	 * @param keywords
	 */
	public void setKeywords(ArrayList<String> keywords) {
		// Stores the reference, not a copy. With null, addKeyword, keywordsAsCommaDelimitedString
		// and toString all throw NullPointerException.
		this.keywords = keywords;
	}
	
	/**
	 * Sets to request latest ad or not.
	 * 
	 * @param b Get latest ad when true or random ad when false. 
	 */
	public void setLatestAd(boolean b) {
		latestAd = b;
	}

	/**
	 * Sets the length
	 */
	public void setLength(TimeoutDuration length) {
		this.length =  length;
	}
	
	/**
	 * Sets the station format.
	 */
	public void setStationFormat(String stationFormat) {
		this.stationFormat = stationFormat;
	}

	@Override
	public String toString() {

		// Values are joined by string concatenation, so a null length, name, genre or format
		// appears as the text null.
		String results = "\n\tAdRequest:\n\t" + this.length + "\n\tadName" + getAdName() + "\n\t \n\tgenre: " + genre + "\n\tstationFormat: " + stationFormat;

		// Builds the same keyword suffix as keywordsAsCommaDelimitedString. It also takes out the
		// first element and puts it back at index 0.
		if (keywords.size() > 0) {
			results = results + "\n\tKeywords: ";
			String first = keywords.remove(0);
			results = results + first;
			Iterator<String> iterator = keywords.iterator();
			while (iterator.hasNext()) {
				results = results + ", " + iterator.next();
			}
			keywords.add(0, first);
		}

		return results;
	}
}
