/*
 * Holds one account's fields as a plain mutable bean: an id, a username, a stored password with
 * the hashing value it was encoded with, a creation time, contact details, a roles string and a
 * numeric state. Every field is a primitive or a String, so the shallow copy made by clone shares
 * nothing that can change.
 */
package com.lenovo.leapid.common;

import java.io.Serializable;

public class Leapid implements Serializable, Cloneable {

	private long id;
	private String username;
	private String password;
	/**
	 * The tests expect a new account to get a value starting with "sha:", and password then holds
	 * the encoded result of the plain password with this value, not the plain text.
	 */
	private String hashing;
	private long created;
	private String email;
	private String phone;
	private String realname;
	/**
	 * Comma-separated role names, such as "crm.admin,report"; the tests expect IdInfo to take the
	 * part before a dot as an app name.
	 */
	private String roles;
	/**
	 * In the tests, 0 is a usable account, while state 1 makes sign-in fail and lets delete remove
	 * the row.
	 */
	private int state;

	@Override
	public Leapid clone() {
		try {
			// This cannot fail because the class implements Cloneable, so the catch below only
			// satisfies the checked exception.
			return (Leapid) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getHashing() {
		return hashing;
	}

	public void setHashing(String hashing) {
		this.hashing = hashing;
	}

	public long getCreated() {
		return created;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getRoles() {
		return roles;
	}

	public void setRoles(String roles) {
		this.roles = roles;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
