/*
 * Carries the outcome of a user API permission check: whether access is granted, a message, and an
 * optional query filter that limits which user records may be acted on.
 */
package kd.bos.base.user.pojo;

import kd.bos.orm.query.QFilter;

public class UserApiCheckResult {
	boolean hasRight;
	String msg;
	QFilter filter;

	public static UserApiCheckResult fail(String msg) {
		UserApiCheckResult res = new UserApiCheckResult();
		res.setHasRight(false);
		res.setMsg(msg);
		return res;
	}

	public static UserApiCheckResult success() {
		UserApiCheckResult res = new UserApiCheckResult();
		res.setHasRight(true);
		return res;
	}

	/**
	 * Grants access only to users the filter matches, and msg becomes the failure reason recorded
	 * for each user outside it.
	 */
	public static UserApiCheckResult success(QFilter filter, String msg) {
		UserApiCheckResult res = new UserApiCheckResult();
		res.setHasRight(true);
		res.setFilter(filter);
		res.setMsg(msg);
		return res;
	}

	public boolean hasRight() {
		return hasRight;
	}

	public void setHasRight(boolean hasRight) {
		this.hasRight = hasRight;
	}

	public QFilter getFilter() {
		return filter;
	}

	public void setFilter(QFilter filter) {
		this.filter = filter;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
