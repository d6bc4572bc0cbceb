/*
 * Stand-in for the Cocos2d-x engine's GL view (org.cocos2dx.lib). The game's native side is not
 * here: queued work runs at once, and every event the Java side sends to the engine is kept in
 * events, as "type/code/text" (a ticket event adds "/ticket"), where a run can read it.
 */
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxGLSurfaceView {
	public final List<String> events = new CopyOnWriteArrayList<String>();

	public void queueEvent(Runnable runnable) {
		runnable.run();
	}

	public void sendQueueEvent(int type, int code, String text) {
		events.add(type + "/" + code + "/" + text);
	}

	public void sendQEGetTicket(int type, int code, String text, String ticket) {
		events.add(type + "/" + code + "/" + text + "/" + ticket);
	}
}
