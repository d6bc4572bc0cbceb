/*
 * Stand-in for the HSP platform SDK's HSPPayment (com.ixrorio.hsp.payment). There is no store
 * here: a purchase answers unpaid, unless a test made it paid with setPaidForTest. The answer comes
 * as the store screen would close, 1000 ms later on the main looper; checks that fail before the
 * store opens answer at once.
 */
package com.ixrorio.hsp.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;

public class HSPPayment {
	/** The product id is empty. */
	private static final int CODE_INVALID_PARAMETER = 524289;
	/** Not logged in. */
	private static final int CODE_NOT_LOGGED_IN = 524292;
	/** The store screen closed without payment. */
	private static final int CODE_NOT_PAID = 524295;

	private static final long STORE_SCREEN_MS = 1000;

	public interface PurchaseCB {
		void onPurchase(HSPResult result, Object extra);
	}

	private static boolean paid;
	private static Handler handler;
	private static Runnable pendingAnswer;

	/** Stand-in plumbing for tests only: whether a purchase is paid. */
	public static void setPaidForTest(boolean paidForTest) {
		paid = paidForTest;
	}

	public static void purchase(Activity activity, String productId, final PurchaseCB cb) {
		HSPCore core = HSPCore.getInstance();
		if (core == null || core.getTicket() == null) {
			cb.onPurchase(HSPResult.getResult("PAYMENT", CODE_NOT_LOGGED_IN), null);
			return;
		}
		if (productId == null || productId.isEmpty()) {
			cb.onPurchase(HSPResult.getResult("PAYMENT", CODE_INVALID_PARAMETER), null);
			return;
		}
		final HSPResult result = paid ? HSPResult.getSuccessResult("PAYMENT")
				: HSPResult.getResult("PAYMENT", CODE_NOT_PAID);
		pendingAnswer = new Runnable() {
			@Override
			public void run() {
				pendingAnswer = null;
				cb.onPurchase(result, null);
			}
		};
		handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(pendingAnswer, STORE_SCREEN_MS);
	}

	/** Closes the store: a purchase still open gets no answer. */
	public static boolean closePaymentService() {
		if (pendingAnswer != null) {
			handler.removeCallbacks(pendingAnswer);
			pendingAnswer = null;
		}
		return true;
	}
}
