package a.a.a.a;

import android.content.Context;

import com.a.a.a_2;

/** Stand-in for the crash-report kit's starter (a crash-report service, not rebuilt). */
public class e {

	public static void a(Context context, a_2 kit) {
		kit.a(context);
	}
}
