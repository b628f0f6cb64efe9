/*
 * Holds the two custom permission names as string constants, each the app package followed by a
 * permission suffix.
 */
package pk.talvarex;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String MAPS_RECEIVE = "pk.talvarex.permission.MAPS_RECEIVE";
		public static final java.lang.String C2D_MESSAGE = "pk.talvarex.permission.C2D_MESSAGE";
	}
}
