package wd.android.common;

public final class R {

	private R() {
	}
}
