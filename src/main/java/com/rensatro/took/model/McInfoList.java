/*
 * Plain public-field holder of a title, four data strings and a url.
 */
package com.rensatro.took.model;

public class McInfoList {

	public String title;
	public String dataOne;
	public String dataTwo;
	public String dataThree;
	public String dataFour;
	public String url;
}
