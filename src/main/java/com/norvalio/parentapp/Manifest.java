/*
 * Holds a permission name as a string constant, read as Manifest.permission.C2D_MESSAGE.
 */
package com.norvalio.parentapp;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="com.norvalio.parent.permission.C2D_MESSAGE";
	}
}
