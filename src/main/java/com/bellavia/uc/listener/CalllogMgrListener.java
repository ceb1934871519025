/*
 * Call-log callbacks: a bare data-changed signal, and one that delivers a list of Calllogs.
 */
package com.bellavia.uc.listener;

import com.bellavia.uc.entity.Calllogs;

import java.util.List;

public interface CalllogMgrListener {
	public void returnCalllogData();
	public void returnCalllogs(List<Calllogs> calllogList);
}
