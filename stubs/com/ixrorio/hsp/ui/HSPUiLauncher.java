/*
 * Stand-in for the HSP platform SDK's HSPUiLauncher (com.ixrorio.hsp.ui): the stack of SDK screens
 * shown over the game. A registered screen's view class is created through its (HSPUiUri)
 * constructor; an unregistered one (e.g. "webview") is kept as a plain entry. There is one
 * launcher per HSPCore instance, so a fresh SDK starts with an empty stack.
 */
package com.ixrorio.hsp.ui;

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

	/**
	 * Shows the screen. The entry is on the stack while its view is created, so a view that ends
	 * (closes itself) in its constructor is not left behind.
	 */
	public void launch(HSPUiUri uri) {
		Entry entry = new Entry(uri);
		stack.add(entry);
		for (HSPUiEventListener l : listeners) {
			l.onShow();
		}
		String className = HSPUiFactory.getViewClassName(uri.getName());
		if (className == null) {
			return;
		}
		try {
			entry.view = (HSPUiView) Class.forName(className).getConstructor(HSPUiUri.class).newInstance(uri);
		} catch (ReflectiveOperationException e) {
			stack.remove(entry);
			throw new IllegalStateException("Cannot create view " + className + " for " + uri, e);
		}
	}

	public boolean isShow() {
		return !stack.isEmpty();
	}

	public void closeCurrentView() {
		if (stack.isEmpty()) {
			return;
		}
		stack.remove(stack.size() - 1);
		notifyClose();
	}

	public void closeAllView() {
		if (stack.isEmpty()) {
			return;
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

	/**
	 * Stand-in plumbing: what the host activity does on a device with an activity result, hand it
	 * to the screen on top.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		HSPUiView view = getCurrentView();
		if (view != null) {
			view.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void notifyClose() {
		for (HSPUiEventListener l : listeners) {
			l.onClose();
		}
	}
}
