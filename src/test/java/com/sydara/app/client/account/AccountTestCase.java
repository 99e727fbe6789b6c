package com.sydara.app.client.account;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.sydara.app.client.AppTestCase;

import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The account tests' common steps: reading the SMS code the stand-in prints, typing, toasts. */
public abstract class AccountTestCase extends AppTestCase {

	/** Clicks the view that asks for a code and returns the code the stand-in "sent" to the phone. */
	protected static String smsCode(String phone, View button) throws InterruptedException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			button.performClick();
			Pattern sms = Pattern.compile("SMS to " + phone + ": (\\d{4})");
			waitFor("the SMS to " + phone, () -> sms.matcher(out.toString()).find());
			Matcher m = sms.matcher(out.toString());
			m.find();
			return m.group(1);
		} finally {
			System.setOut(console);
		}
	}

	protected static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	protected static void waitForToast(String text) throws InterruptedException {
		waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
