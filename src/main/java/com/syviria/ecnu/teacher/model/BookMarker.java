/*
 * Record linking a marker id to a book GUID, with a numeric id and four spare extension fields;
 * toString gives a short log form.
 */
package com.syviria.ecnu.teacher.model;

public class BookMarker
{
	/**
	 * Numeric id, starting at 0 until setID runs.
	 */
	private int ID = 0;
	private String GUID = null;
	private String MarkerID = null;
	/**
	 * Extension slots are stored and returned unchanged and are not used by toString.
	 */
	private String ExtStr1 = null;
	private String ExtStr2 = null;
	private int ExtInt1 = 0;
	private int ExtInt2 = 0;
	
	public BookMarker()
	{
		
	}
	
	public int getID()
	{
		return ID;
	}
	
	public void setID(int id)
	{
		ID = id;
	}
	
	public String getGUID()
	{
		return GUID;
	}
	
	public void setGUID(String GUID)
	{
		this.GUID = GUID;
	}
	
	public String getMarkerID()
	{
		return MarkerID;
	}
	
	public void setMarkerID(String markerID)
	{
		MarkerID = markerID;
	}
	
	public String getExtStr1() 
	{
		return ExtStr1;
	}
	
	public void setExtStr1(String extStr1)
	{
		ExtStr1 = extStr1;
	}
	
	public String getExtStr2() 
	{
		return ExtStr2;
	}
	
	public void setExtStr2(String extStr2)
	{
		ExtStr2 = extStr2;
	}
	
	public int getExtInt1()
	{
		return ExtInt1;
	}
	
	public void setExtInt1(int extInt1)
	{
		ExtInt1 =  extInt1;
	}
	
	public int getExtInt2()
	{
		return ExtInt2;
	}
	
	public void setExtInt2(int extInt2)
	{
		ExtInt2 =  extInt2;
	}
	
	/**
	 * Covers only ID, GUID and MarkerID. Null strings print as "null", so a fresh marker gives
	 * "ID:0|GUID:null|MarkerID:null".
	 */
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("ID:").append(ID)
		.append("|GUID:").append(GUID)
		.append("|MarkerID:").append(MarkerID);
		
		return sb.toString();
	}
}
