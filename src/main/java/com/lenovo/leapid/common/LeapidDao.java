/*
 * Reads and writes the leapid table through commons-dbutils. Each method builds a new QueryRunner
 * over the current DataSource and maps rows onto Leapid beans. Filtered queries turn a BoolExpr
 * into a Where and then into a FreeQL template, whose expand() gives the final SQL at index 0 and
 * its bound parameter list at index 1. Each SQLException is logged at SEVERE and rethrown
 * unchanged.
 */
package com.lenovo.leapid.common;

import com.lenovo.leapid.common.qlmaker.BoolExpr;
import com.lenovo.leapid.common.qlmaker.FreeQL;
import com.lenovo.leapid.common.qlmaker.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.BeanHandler;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;

public class LeapidDao {

	private DataSource dataSource;
	private Logger logger = Logger.getLogger("LeapidDao.class");
	
	public LeapidDao(DataSource dataSource) {
		this.dataSource = dataSource;
	}
	
	public Leapid create(Leapid leapid) throws SQLException {
		QueryRunner run = new QueryRunner(dataSource);
		try {
			String insertSQL = "INSERT INTO leapid (username,password,hashing,created,email,phone,realname,roles,state) VALUES (?,?,?,?,?,?,?,?,?)";
			// The generated key comes back through ScalarHandler as a Number, because its exact
			// type depends on the driver.
			Number id = run.insert(insertSQL, new ScalarHandler<Number>(),
					leapid.getUsername(),
					leapid.getPassword(),
					leapid.getHashing(),
					leapid.getCreated(),
					leapid.getEmail(),
					leapid.getPhone(),
					leapid.getRealname(),
					leapid.getRoles(),
					leapid.getState()
					);
			// The caller's object gets the new id and is returned itself, not a copy.
			leapid.setId(id.longValue());
			return leapid;
		} catch (SQLException sqle) {
			
			logger.log(Level.SEVERE, "LeapidDao.create Leapid failed!", sqle);
			throw sqle;
		}
	}
	
	public Leapid get(long id) throws SQLException {
		QueryRunner run = new QueryRunner(dataSource);
		try {
			BeanHandler<Leapid> h = new BeanHandler<Leapid>(Leapid.class);
			// BeanHandler yields null when no row matches, and callers test for that null.
			return run.query("SELECT * FROM leapid WHERE id=?", h, id);
		} catch (SQLException sqle) {
			logger.log(Level.SEVERE, "LeapidDao.get(id) Leapid failed!", sqle);
			throw sqle;
		}
	}
	
	public Leapid get(String username) throws SQLException {
		QueryRunner run = new QueryRunner(dataSource);
		try {
			BeanHandler<Leapid> h = new BeanHandler<Leapid>(Leapid.class);
			return run.query("SELECT * FROM leapid WHERE username=?", h, username);
		} catch (SQLException sqle) {
			logger.log(Level.SEVERE, "LeapidDao.get(username) Leapid failed!", sqle);
			throw sqle;
		}
	}
	
	public List<Leapid> get(BoolExpr boolExpr, long start, long size) throws SQLException {
		QueryRunner run = new QueryRunner(dataSource);
		try {
			Where where = Where.valueOf(boolExpr);
			// The first ? takes the where clause and the LIMIT pair is offset then row count, so
			// start 20 and size 10 return the 21st through 30th matching rows.
			FreeQL freeQL = FreeQL.valueOf("SELECT * FROM leapid ? LIMIT ?, ?", where, start, size);
			Object[] expands = freeQL.expand();
			
			BeanListHandler<Leapid> h = new BeanListHandler<Leapid>(Leapid.class);
			return run.query((String)expands[0], h, ((List<Object>)expands[1]).toArray());
		} catch (SQLException sqle) {
			logger.log(Level.SEVERE, "LeapidDao.get(start, size) Leapid failed!", sqle);
			throw sqle;
		}
	}
	
	public long count(BoolExpr boolExpr) throws SQLException {
		QueryRunner run = new QueryRunner(dataSource);
		try {
			Where where = Where.valueOf(boolExpr);
			FreeQL freeQL = FreeQL.valueOf("SELECT count(1) FROM leapid ?", where);
			Object[] expands = freeQL.expand();
			
			ScalarHandler<Long> h = new ScalarHandler<Long>();
			Long count = run.query((String)expands[0], h, ((List<Object>)expands[1]).toArray());
			// A null scalar is reported as a count of 0.
			return count == null ? 0 : count.longValue();
		} catch (SQLException sqle) {
			logger.log(Level.SEVERE, "LeapidDao.count() Leapid failed!", sqle);
			throw sqle;
		}
	}

	public void update(Leapid leapid, String... attrs) throws SQLException{
		QueryRunner run = new QueryRunner(dataSource);
		try {
			// The sort is required for the binarySearch calls below. It reorders the caller's
			// array in place, and names it does not recognise are ignored.
			Arrays.sort(attrs);
			StringBuilder updated = new StringBuilder();
			ArrayList<Object> values = new ArrayList<Object>();
			
			// Columns are appended in this fixed order whatever order attrs had, so
			// ("hashing","password") gives "password=?,hashing=?" with values [password, hashing].
			if (Arrays.binarySearch(attrs, "password") >= 0) {
				updated.append("password=?,");
				values.add(leapid.getPassword());
			}
			
			if (Arrays.binarySearch(attrs, "hashing") >= 0) {
				updated.append("hashing=?,");
				values.add(leapid.getHashing());
			}
			
			if (Arrays.binarySearch(attrs, "roles") >= 0) {
				updated.append("roles=?,");
				values.add(leapid.getRoles());
			}
			
			if (Arrays.binarySearch(attrs, "created") >= 0) {
				updated.append("created=?,");
				values.add(leapid.getCreated());
			}
			
			if (Arrays.binarySearch(attrs, "username") >= 0) {
				updated.append("username=?,");
				values.add(leapid.getUsername());
			}
			
			if (Arrays.binarySearch(attrs, "email") >= 0) {
				updated.append("email=?,");
				values.add(leapid.getEmail());
			}
			
			if (Arrays.binarySearch(attrs, "phone") >= 0) {
				updated.append("phone=?,");
				values.add(leapid.getPhone());
			}
			
			if (Arrays.binarySearch(attrs, "realname") >= 0) {
				updated.append("realname=?,");
				values.add(leapid.getRealname());
			}
			
			if (Arrays.binarySearch(attrs, "state") >= 0) {
				updated.append("state=?,");
				values.add(leapid.getState());
			}
			// With no recognised attribute the method throws IllegalArgumentException, which the
			// SQLException handler does not catch or log.
			if (values.size() == 0) {
				throw new IllegalArgumentException("Must pass the correct attrs to be updated");
			}
			// Removes the trailing comma left by the last appended column.
			updated.deleteCharAt(updated.length() -1);
			
			// Placeholders bind in the same order as values were added above; the row is chosen by
			// the bean's id.
			run.update("UPDATE leapid SET " + updated + " where id=" + leapid.getId(), values.toArray());
		} catch (SQLException sqle) {
			logger.log(Level.SEVERE, "LeapidDao.update Leapid failed!", sqle);
			throw sqle;
		}
	}
	
	/**
	 * 
	 * @param boolExpr
	 * @return The number of deletion
	 * @throws SQLException
	 */
	public int delete(BoolExpr boolExpr) throws SQLException {
		QueryRunner run = new QueryRunner(dataSource);
		try {
			// Besides the caller's filter, the appended condition limits deletion to rows whose
			// state is not 0.
			FreeQL freeQL = FreeQL.valueOf("delete FROM leapid ? and state <> 0", Where.valueOf(boolExpr));
			Object[] expands = freeQL.expand();
			
			return run.update((String)expands[0], ((List<Object>)expands[1]).toArray());
		} catch (SQLException sqle) {
			logger.log(Level.SEVERE, "LeapidDao.delete(BoolExpr) Leapid failed!", sqle);
			throw sqle;
		}
	}
	
	/**
	 * Later calls use the new source because each method builds its QueryRunner on the spot.
	 */
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}
}
