/*
 * Handles account login, password changes and sign-up on top of LeapidDao and PasswordEncoder. A
 * password is checked by encoding the candidate with the stored hashing value and comparing the
 * result to the stored password. Every password change or creation first makes a new hashing value
 * with salted(). Errors surface in different ways: getLeapid throws IllegalStateException,
 * updatePassword and createLeapid throw LeapidException, and resetPassword returns an int code.
 */
package com.lenovo.leapid.common;

import com.lenovo.leapid.common.exception.LeapidException;
import com.lenovo.leapid.common.utility.PasswordEncoder;

import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LeapidService {
	
	private LeapidDao leapidDao;
	private PasswordEncoder passwordEncoder = new PasswordEncoder();
	private Logger logger = Logger.getLogger("LeapidService.class");
	
	private static final int ERR_USER_WRONG = 2;
	private static final int ERR_SYS = 3;
	
	public LeapidService(LeapidDao leapidDao) {
		this.leapidDao = leapidDao;
	}
	
	public IdInfo idInfo(Leapid leapid) {
		return leapid == null ? null : new IdInfo(leapid);
	}
	
	public Leapid getLeapid(String username, String password) {
		try {
			Leapid leapid = leapidDao.get(username);
			// Only accounts with state 0 can authenticate, so any other state behaves like an
			// unknown user.
			if (leapid == null || leapid.getState() != 0) {
				return null;
			}
			// A null password matches only an account whose stored password is also null.
			if (password == null) {
				return leapid.getPassword() == null ? leapid : null;
			}
			String encoded = passwordEncoder.encode(password, leapid.getHashing());
			return encoded.equals(leapid.getPassword()) ? leapid : null;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
	
	public Leapid getLeapid(String username, String password, String app) {
		Leapid leapid = getLeapid(username, password);
		if (leapid != null) {
			IdInfo idInfo = idInfo(leapid);
			// The app must appear among the apps parsed from the roles; roles without a dot count
			// under "leapid".
			if (idInfo.apps().contains(app)) {
				return leapid;
			}
		}
		return null;
	}
	
	public void updatePassword(String username, String originPassword, String newPassword) throws LeapidException{
		try {
			Leapid leapid = getLeapid(username, originPassword);
			if (leapid == null) {
				// A wrong username and a wrong old password both give code 2.
				throw new LeapidException("User not found!", ERR_USER_WRONG);
			}
			// The new hashing value is stored in the same update as the password encoded with it,
			// so the two stay matched.
			leapid.setHashing(passwordEncoder.salted(leapid.getHashing()));
			String encoded = passwordEncoder.encode(newPassword, leapid.getHashing());
			leapid.setPassword(encoded);
			leapidDao.update(leapid, "password", "hashing");
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "LeapidService.updatePassword Leapid failed!", e);
			throw new LeapidException("System error", ERR_SYS);
		} catch (NoSuchAlgorithmException e) {
			logger.log(Level.SEVERE, "LeapidService.updatePassword Leapid failed!", e);
			throw new LeapidException("System error", ERR_SYS);
		}
	}
	
	/**
	 * Returns 0 on success, 2 for an unknown username and 3 on a database or algorithm failure.
	 * Unlike updatePassword it neither checks the old password nor looks at the state.
	 */
	public int resetPassword(String username, String newPassword) {
		try {
			Leapid leapid = leapidDao.get(username);
			if (leapid == null) {
				return ERR_USER_WRONG;
			}
			leapid.setHashing(passwordEncoder.salted(leapid.getHashing()));
			String encoded = passwordEncoder.encode(newPassword, leapid.getHashing());
			leapid.setPassword(encoded);
			leapidDao.update(leapid, "password", "hashing");
			return 0;
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "LeapidService.resetPassword Leapid failed!", e);
		} catch (NoSuchAlgorithmException e) {
			logger.log(Level.SEVERE, "LeapidService.resetPassword Leapid failed!", e);
		}
		return ERR_SYS;
	}
	
	public Leapid createLeapid(Leapid leapid) throws LeapidException {
		String username = leapid.getUsername();
		String rawPassword = leapid.getPassword();
		String hashing = leapid.getHashing();
		if (username == null || username.length() == 0) {
			throw new LeapidException("Argument leapid.username can not be empty!");
		}
		if (rawPassword == null) {
			// A missing password is stored as the encoding of the empty string.
			rawPassword = "";
		}
		if (hashing == null) {
			// Falls back to HASH_SHA, which is then salted like any caller-given hashing value.
			hashing = PasswordEncoder.HASH_SHA;
		}
		hashing = passwordEncoder.salted(hashing);
		
		try {
			Leapid exists = leapidDao.get(username);
			if (exists != null) {
				// This LeapidException is not caught by the handlers below, so it reaches the
				// caller as is.
				throw new LeapidException("Username confliction!");
			}
			
			leapid.setPassword(passwordEncoder.encode(rawPassword, hashing));
			leapid.setHashing(hashing);
			// Creation time is stored as epoch milliseconds.
			leapid.setCreated(System.currentTimeMillis());
			
			return leapidDao.create(leapid);
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "LeapidService.createLeapid Leapid failed!", e);
		} catch (NoSuchAlgorithmException e) {
			logger.log(Level.SEVERE, "LeapidService.createLeapid Leapid failed!", e);
		}
		// Reached only after one of the caught exceptions, which have already been logged.
		throw new LeapidException("System error cause this failure!");
		
	}
	
	public void setLeapidDao(LeapidDao leapidDao) {
		this.leapidDao = leapidDao;
	}
}
