/*
 * Stand-in for the Cocos2d-x engine's helper (org.cocos2dx.lib): ending the engine and the
 * process, as the real one does when the game closes.
 */
package org.cocos2dx.lib;

import android.os.Process;

public class Cocos2dxHelper {
	/** The engine's native side is not here, so there is nothing to end. */
	public static void end() {
	}

	public static void terminateProcess() {
		Process.killProcess(Process.myPid());
	}
}
