/*
 * Stand-in for the HSP platform SDK's HSPUiLauncher (com.ixrorio.hsp.ui): the stack of SDK screens
 * shown over the game. A registered screen is shown in a host activity (HSPUiHostActivity), which
 * creates its view class through its (HSPUiUri) constructor; an unregistered one (e.g. "webview")
 * is kept as a plain entry. There is one launcher per HSPCore instance, so a fresh SDK starts with
 * an empty stack.
 */
package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.content.Intent;

import com.ixrorio.hsp.HSPCore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HSPUiLauncher {
	public interface HSPUiEventListener {
		void onUserInteraction();

		void onShow();

		void onRotate(int orientation);

		void onHide();

		void onClose();
	}

	private static final class Entry {
		final HSPUiUri uri;
		Activity host;
		HSPUiView view;

		Entry(HSPUiUri uri) {
			this.uri = uri;
		}
	}

	private static HSPUiLauncher instance;

	private final HSPCore core;
	private final List<Entry> stack = new ArrayList<Entry>();
	private final List<HSPUiEventListener> listeners = new CopyOnWriteArrayList<HSPUiEventListener>();

	private HSPUiLauncher(HSPCore core) {
		this.core = core;
	}

	public static synchronized HSPUiLauncher getInstance() {
		if (instance == null || instance.core != HSPCore.getInstance()) {
			instance = new HSPUiLauncher(HSPCore.getInstance());
		}
		return instance;
	}

	/** Shows the screen: a registered one in a host activity started from the game activity. */
	public void launch(HSPUiUri uri) {
		stack.add(new Entry(uri));
		for (HSPUiEventListener l : listeners) {
			l.onShow();
		}
		if (HSPUiFactory.getViewClassName(uri.getName()) != null) {
			Activity game = core.getActivity();
			game.startActivity(new Intent(game, HSPUiHostActivity.class));
		}
	}

	/**
	 * The host's part: creates the view of the screen on top. The entry is on the stack while its
	 * view is created, so a view that ends (closes itself) in its constructor is not left behind. A
	 * host with no screen left to show finishes.
	 */
	void createView(Activity host) {
		Entry entry = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		String className = entry != null && entry.host == null ? HSPUiFactory.getViewClassName(entry.uri.getName()) : null;
		if (className == null) {
			host.finish();
			return;
		}
		entry.host = host;
		try {
			entry.view = (HSPUiView) Class.forName(className).getConstructor(HSPUiUri.class).newInstance(entry.uri);
		} catch (ReflectiveOperationException e) {
			stack.remove(entry);
			host.finish();
			throw new IllegalStateException("Cannot create view " + className + " for " + entry.uri, e);
		}
	}

	/** The host activity of the newest screen shown in one, or null. */
	Activity getHost() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).host != null) {
				return stack.get(i).host;
			}
		}
		return null;
	}

	public boolean isShow() {
		return !stack.isEmpty();
	}

	public void closeCurrentView() {
		if (stack.isEmpty()) {
			return;
		}
		finish(stack.remove(stack.size() - 1));
		notifyClose();
	}

	public void closeAllView() {
		if (stack.isEmpty()) {
			return;
		}
		for (Entry entry : stack) {
			finish(entry);
		}
		stack.clear();
		notifyClose();
	}

	public void addUiEventListener(HSPUiEventListener l) {
		listeners.add(l);
	}

	public void removeUiEventListener(HSPUiEventListener l) {
		listeners.remove(l);
	}

	/** Stand-in plumbing: the uri of the screen on top, or null. */
	public HSPUiUri getCurrentUri() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).uri;
	}

	/** Stand-in plumbing: the view of the screen on top, or null (none, or a plain entry). */
	public HSPUiView getCurrentView() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).view;
	}

	private static void finish(Entry entry) {
		if (entry.host != null) {
			entry.host.finish();
		}
	}

	private void notifyClose() {
		for (HSPUiEventListener l : listeners) {
			l.onClose();
		}
	}
}
