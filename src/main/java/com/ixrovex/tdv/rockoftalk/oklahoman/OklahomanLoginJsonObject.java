/*
 * Mutable holder for parsed login response fields plus stored username and password.
 */
package com.ixrovex.tdv.rockoftalk.oklahoman;

public class OklahomanLoginJsonObject {
	public boolean success ;
	public String message;
	public String e_id;
	public long profile_id;
	public String username;
	public String password;
}
