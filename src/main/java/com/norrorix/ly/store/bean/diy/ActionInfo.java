/*
 * Plain holder of public action fields; midpointx and midpointy start at 0.5, and the others at
 * Java defaults.
 */
package com.norrorix.ly.store.bean.diy;

public class ActionInfo {

	public String name;

	public String actime;

	public String ac;

	public String dytime;

	public int direction;

	public int movedirection;

	public double midpointx = 0.5;

	public double midpointy = 0.5;

	public boolean reverseDirection;

	public int progresstimerType;
}
