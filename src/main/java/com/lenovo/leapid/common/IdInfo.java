/*
 * Splits a Leapid's comma-separated roles string, once at construction, into the set of apps, a
 * per-app role map and a flat set of all roles. Later queries read those structures, and the
 * getters hand out clones rather than the held sets.
 */
package com.lenovo.leapid.common;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class IdInfo implements Serializable{
	
	private final Leapid leapid;
	private HashSet<String> apps = new HashSet<>();
	private Map<String, HashSet<String>> rolesHolder = new ConcurrentHashMap<>();
	private HashSet<String> allRoles = new HashSet<>();
	
	private static final String DFT_APP = "leapid";
	
	public IdInfo(Leapid leapid) {
		this.leapid = leapid;
		parseAppsAndRoles();
	}
	
	public Leapid leapid() {
		return leapid.clone();
	}
	
	public Set<String> apps() {
		return (Set<String>) apps.clone();
	}
	
	/**
	 * An app with no roles gets a new empty set instead of null.
	 */
	public Set<String> roles(String app) {
		HashSet<String> roles = rolesHolder.get(app);
		return roles == null ? new HashSet<String>() : (Set<String>) roles.clone();
	}
	
	public boolean belongTo(String app) {
		return apps.contains(app);
	}
	
	public boolean hasRole(String role) {
		return allRoles.contains(role);
	}
	
	private void parseAppsAndRoles() {
		String roles = leapid.getRoles();
		// A null or empty roles string leaves apps, rolesHolder and allRoles empty.
		if (roles != null && roles.length() > 0) {
			String[] roleArr = roles.split(",");
			for (String role : roleArr) {
				int dotPos = role.indexOf('.');
				// A role keeps its app prefix and is filed whole, so "crm.admin,viewer" gives apps
				// {crm, leapid}, crm -> {crm.admin} and leapid -> {viewer}.
				String app = dotPos == -1 ? DFT_APP : role.substring(0, dotPos);
				apps.add(app);
				
				putRoleToRolesHolder(app, role);
			}
		}
	}
	
	private void putRoleToRolesHolder(String app, String role) {
		HashSet<String> roles = rolesHolder.get(app);
		if (roles == null) {
			roles = new HashSet<>();
			rolesHolder.put(app, roles);
		}
		roles.add(role);
		
		allRoles.add(role);
	}
}
