/*
 * Keeps process-wide values on the Application object: a roll number, a user name, a response
 * string and a list of maps, each with a plain getter and setter. Unset fields read as null,
 * except the list, which starts empty.
 */
package com.pelsarex.android.connectap.utils;

import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;

public class Global extends Application{
	String rollNum = null;
	public void setRollNo(String rollNum) {
		this.rollNum= rollNum;
	}
	public String getRollNo() {
		return rollNum;
	}
	
	
	
	ArrayList<HashMap<String,String>> sem_listing=new ArrayList<HashMap<String,String>>();
	
	
	/**
	 * Returns the stored list itself, so changes a caller makes show up for every later caller.
	 */
	public ArrayList<HashMap<String, String>> getSem_listing() {
		return sem_listing;
	}

	public void setSem_listing(ArrayList<HashMap<String, String>> sem_listing) {
		this.sem_listing = sem_listing;
	}

	String UserName;
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	String response;
	public String getResponse() {
		return response;
	}
	public void setResponse(String response) {
		this.response = response;
	}
	
	
}
