/*
 * Serializable type that carries no data beyond its serialization version.
 */
package com.norrorix.ly.store.bean;

import java.io.Serializable;

public class ActionInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	
}
