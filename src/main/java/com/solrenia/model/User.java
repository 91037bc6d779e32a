/*
 * A plain mutable record of a user's profile and login details, with a getter and a setter for
 * each field except id, which can only be set. Age is held as text, not as a number.
 */
package com.solrenia.model;

/**
 * A registered user, as the register and login services know it.
 */
public class User {
	private int id;
	private String name;
	private String email;
	private String password;
	private String occupation;
	private String age;
	private String country;
	private String gender;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getOccupation() {
		return occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}
}
