/*
 * Reads and writes the app's settings and saved state through two SharedPreferences stores. The
 * default store holds the values chosen on the settings screen: booleans, and list choices kept as
 * numeric strings that the getters parse and sometimes map to other values. The private "MyPref"
 * store holds app state: Drive sync ids, the task id, the password hash and salt, email, file
 * paths and timestamps for ads and rating prompts. Every write goes through one editor on "MyPref"
 * and is committed synchronously before the method returns. Passwords are kept as salted PBKDF2
 * hashes, and checkPassword converts an unsalted stored value on its first match.
 */
package com.zensavik.todolistsimpletask.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.google.android.gms.drive.DriveId;
import com.zensavik.todolistsimpletask.R;
import com.zensavik.todolistsimpletask.bean.MyEvent;
import com.zensavik.todolistsimpletask.todolist.MainActivity;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Comparator;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class SettingPrefrences {
	Context context;
	/**
	 * Created from myPreferences, so every put and remove in this class lands in "MyPref" and the
	 * default store is only read. The editor is shared, so anything staged on it goes out with
	 * whichever commit comes next.
	 */
	SharedPreferences.Editor editor;
	SharedPreferences preferences;
	SharedPreferences myPreferences;

	public SettingPrefrences(Context context_) {
		this.context = context_;
		// List settings arrive here as strings, so the int getters run Integer.parseInt, which
		// throws NumberFormatException if a stored value is not numeric.
		preferences = PreferenceManager
				.getDefaultSharedPreferences(context_);
		myPreferences = context.getSharedPreferences("MyPref",
				Context.MODE_PRIVATE);
		editor = myPreferences.edit();
	}

	/**
	 * Description : Check whether the time format setting is "1"
	 */
	public boolean checkTimeFormat() {
		String timeFormat = preferences.getString("gen_time_format", "0");
		// Only "1" gives true; the default "0" and any other text give false.
		if (timeFormat.equalsIgnoreCase("1")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Description : Get google sync mode
	 * 
	 * @return sync mode setting
	 */
	public int getGoogleSyncMode() {
		String temp = preferences.getString("google_sync_mode", "2");
		return Integer.parseInt(temp);
	}

	/**
	 * Description : Get quick due date value
	 * 
	 * @return value
	 */
	public int getQuickDueDate() {
		String temp = preferences.getString("quick_due_date", "0");
		return Integer.parseInt(temp);
	}

	/**
	 * Description : Get comparator for the default sort order
	 * 
	 * @return comparator, or null for an unknown setting
	 */
	public Comparator<MyEvent> getSortOrder(boolean isNoDate) {
		String temp = preferences.getString("gen_sort_order", "0");
		// With the setting unset, "0" is parsed to 0 and the latest-first time comparator is
		// chosen.
		int def_order = Integer.parseInt(temp);
		Comparator<MyEvent> comp_ = null;
		// Only isNoDate is passed to the two time comparators; the name comparator ignores it.
		// Callers must check for null before sorting.
		switch (def_order) {
		case 0:
			comp_ = new EventTimeLatestFirstComparator(isNoDate);
			break;
		case 1:
			comp_ = new EventTimeEarliestFirstComparator(isNoDate);
			break;
		case 2:
			comp_ = new EventNameComparator();
			break;
		default:
			break;
		}
		return comp_;
	}

	/**
	 * Description : check whether clip board in check or not
	 * 
	 * @return
	 */
	public boolean check_clip_board() {
		return preferences.getBoolean("gen_chk_clip_board", true);
	}

	/**
	 * Description : Get default task list
	 * 
	 * @return
	 */
	public int get_default_task_list() {
		String temp = preferences.getString("gen_task_list", "0");
		return Integer.parseInt(temp);
	}

	public boolean check_def_quick_task_bar() {
		return preferences.getBoolean("quick_task_bar", true);
	}

	public int getLanguage() {
		String temp = preferences.getString("gen_language", "0");
		return Integer.parseInt(temp);
	}

	public long getAdDelayTime() {
		return myPreferences.getLong("last_ad_time", 0);
	}

	public long getInterstialDelay() {
		return myPreferences.getLong("last_interstial_time", 0);
	}

	public boolean checkProtected() {
		return myPreferences.getBoolean("isProtected", false);
	}

	public void editTaskId(int newId) {
		editor.putInt("task_id", newId);
		editor.commit();
	}

	public String getEmail() {
		return myPreferences.getString("email", "");
	}

	public int getTaskId() {
		// Returns -1 when the key is absent. After removeSyncInfo it returns 0, because that
		// method stores 0 instead of removing the key.
		return myPreferences.getInt("task_id", -1);
	}

	public boolean isMerged() {
		return myPreferences.getBoolean("IsMerged", false);
	}

	public String getDriveId() {
		return myPreferences.getString("driveid", "");
	}

	public void putMerge() {
		editor.putBoolean("IsMerged", true);
		editor.commit();
	}

	public String getFolderId() {
		return myPreferences.getString("folder_driveid", "");
	}

	/**
	 * Gets the first day of week.
	 * 
	 * @return the first day of week
	 */
	public int getFirstDayOfWeek() {
		String temp = preferences.getString("gen_first_day_of_week", "0");
		int first_day_of_wk = Integer.parseInt(temp);
		// Maps the list index to Calendar constants: 0 gives SUNDAY (1), 1 gives MONDAY (2) and 2
		// gives SATURDAY (7). Any other index leaves 0, which matches none of them.
		int def_day = 0;
		switch (first_day_of_wk) {
		case 0:
			def_day = Calendar.SUNDAY;
			break;
		case 1:
			def_day = Calendar.MONDAY;
			break;
		case 2:
			def_day = Calendar.SATURDAY;
			break;

		default:
			break;
		}
		return def_day;
	}

	/**
	 * Checks if is enable notification.
	 * 
	 * @return true, if is enable notification
	 */
	public boolean checkNotification() {
		return preferences.getBoolean("noti_chk_show", true);
	}

	public int getTimeOfNoti() {
		String temp = preferences.getString("noti_task_notification", "0");
		int noti_time = Integer.parseInt(temp);
		// Maps the list index to a signed offset: 0 gives 0, 1 to 6 give -5, -15, -30, -60, -120
		// and -180, and any other index gives 0. For example "3" gives -30.
		int def_day = 0;
		switch (noti_time) {
		case 0:
			def_day = 0;
			break;
		case 1:
			def_day = -5;
			break;
		case 2:
			def_day = -15;
			break;
		case 3:
			def_day = -30;
			break;
		case 4:
			def_day = -60;
			break;
		case 5:
			def_day = -120;
			break;
		case 6:
			def_day = -180;
			break;
		default:
			break;
		}
		return def_day;
	}

	public boolean checkDaySummary() {
		return preferences.getBoolean("noti_chk_day_summary", true);
	}

	public boolean checkVibrate() {
		return preferences.getBoolean("noti_chk_vibration", true);
	}

	public String getRingtone() {
		return preferences.getString("noti_ringtone",
				"content://settings/system/notification_sound");
	}

	public boolean checkVoice() {
		return preferences.getBoolean("noti_chk_voice", false);
	}

	public String getDefaultTime() {
		// The default text matches the defaults of getDefaultHour (8) and getDefaultMin (0).
		// putDefaultNotiTime writes all three keys in one commit.
		return myPreferences.getString("time", "8.00 AM");
	}

	public void putProtected(boolean isProtected) {
		editor.putBoolean("isProtected", isProtected);
		editor.commit();
	}

	public String getPassword() {
		return myPreferences.getString("used_pwd", "");
	}

	public void putPassword(String pwd) {
		// Marks the app as protected in the same commit that stores the password, so the two keys
		// change together. Only a salted hash of the password is kept.
		byte[] salt = new byte[16];
		// A new 16-byte salt is drawn on every call, so storing the same password twice gives two
		// different hashes. Both are still checked correctly, because the salt is saved next to
		// the hash.
		new SecureRandom().nextBytes(salt);
		String saltText = Base64.encodeToString(salt, Base64.NO_WRAP);
		editor.putBoolean("isProtected", true);
		editor.putString("pwd_salt", saltText);
		editor.putString("used_pwd", hashPassword(saltText, pwd));
		editor.commit();
	}

	/**
	 * Whether pwd is the stored password. One kept in plain text by an earlier version has no salt;
	 * it is replaced by its hash once it matches.
	 */
	public boolean checkPassword(String pwd) {
		String salt = myPreferences.getString("pwd_salt", null);
		if (salt != null) {
			// The candidate is hashed with the stored salt and the same parameters, so matching
			// Base64 text means the derived keys are equal.
			return getPassword().equals(hashPassword(salt, pwd));
		}
		boolean match = getPassword().equals(pwd);
		if (match) {
			putPassword(pwd);
		}
		return match;
	}

	private static String hashPassword(String salt, String pwd) {
		try {
			// Uses 10000 iterations and a 256-bit key, which gives 32 bytes and 44 Base64
			// characters. If the salt format, iteration count or key length changes, no stored
			// hash will match again.
			PBEKeySpec spec = new PBEKeySpec(pwd.toCharArray(), Base64.decode(salt, Base64.NO_WRAP), 10000, 256);
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
			return Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// Turns the checked exception into an unchecked one, so putPassword and checkPassword
			// need no throws clause. It is raised only if the key factory or key spec is rejected.
			throw new IllegalStateException(e);
		}
	}

	public String getGoogleEmail() {
		// Same key as getEmail, but here the default is the localized not_set string.
		return myPreferences.getString("email",
				context.getString(R.string.not_set));
	}

	public void putEmail(String email) {
		editor.putString("email", email);
		editor.commit();
		// Runs after the commit and sets a static flag on MainActivity, so this call changes app
		// state outside the preferences.
		MainActivity.enableSync = true;
	}

	public String getExportFile() {
		return myPreferences.getString("exp_file",
				context.getString(R.string.no_export));
	}

	public String getImportFile() {
		return myPreferences.getString("imp_file",
				context.getString(R.string.no_export));
	}

	public void putExportFile(String path) {
		editor.putString("exp_file", path);
		editor.commit();
	}

	public void putImportFile(String res) {
		editor.putString("imp_file", res);
		editor.commit();
	}

	public void removeSyncInfo() {
		// Sets the merge flag to false, removes the three Drive id keys and stores 0 as task_id,
		// all in one commit.
		editor.putBoolean("IsMerged", false);
		editor.remove("folder_root_driveid");
		editor.remove("folder_driveid");
		editor.remove("driveid");
		editor.putInt("task_id", 0);
		editor.commit();
	}

	/**
	 * @return the hour
	 */
	public int getDefaultHour() {
		return myPreferences.getInt("hour", 8);
	}

	/**
	 * @return the min
	 */
	public int getDefaultMin() {
		return myPreferences.getInt("min", 0);
	}

	public void putDefaultNotiTime(String time, int hourOfDay, int minute) {
		editor.putString("time", time);
		editor.putInt("hour", hourOfDay);
		editor.putInt("min", minute);
		editor.commit();
	}

	public boolean checkFinishTaskConfirm() {
		return preferences.getBoolean("gen_chk_confirm_finish", false);
	}

	public boolean checkRepeatTaskConfirm() {
		return preferences.getBoolean("gen_chk_confirm_repeat", true);
	}

	public void setAdTime() {
		editor.putLong("last_ad_time", System.currentTimeMillis());
		// Two separate clock reads, so the two stored values can differ by a millisecond.
		editor.putLong("last_interstial_time", System.currentTimeMillis());
		editor.commit();
	}

	public void removeAd() {
		editor.putBoolean("showAd", false);
		editor.commit();
	}

	public void setAuthChecked() {
		editor.putBoolean("user_auth", true);
		editor.commit();
	}

	public boolean isAuthSet() {
		return myPreferences.getBoolean("user_auth", false);
	}

	public void removeAuth() {
		editor.putBoolean("user_auth", false);
		editor.commit();
	}

	public void removeGoogleAc() {
		// removeSyncInfo commits first, so removing the email is a second, separate commit.
		removeSyncInfo();
		editor.remove("email");
		editor.commit();
	}

	public void putRootFolderID(DriveId dId) {
		// The id is stored in its string form; getRootDriveId returns it as is, or "" if it was
		// never stored.
		editor.putString("folder_root_driveid", dId.encodeToString());
		editor.commit();
	}

	public String getRootDriveId() {
		return myPreferences.getString("folder_root_driveid", "");
	}

	public void putFolderId(DriveId driveId) {
		editor.putString("folder_driveid", driveId.encodeToString());
		editor.commit();
	}

	public void putDriveId(DriveId driveId) {
		editor.putString("driveid", driveId.encodeToString());
		editor.commit();
	}

	public void setAlarm() {
		editor.putBoolean("setAlarm", true);
		editor.commit();
	}

	public void removeAlarm() {
		editor.putBoolean("setAlarm", false);
		editor.commit();
	}

	public boolean getAlarm() {
		return myPreferences.getBoolean("setAlarm", false);
	}

	public boolean rateUs() {
		return myPreferences.getBoolean("rate_us", false);
	}

	public void putRateUs() {
		editor.putBoolean("rate_us", true);
		editor.commit();
	}

	public long getLastRateDilog() {
		return myPreferences.getLong("date_firstlaunch", 0);
	}

	public void putLastRateDilog() {
		// Overwrites the value on every call with the current time, although getLastRateDilog
		// reads it from the key "date_firstlaunch".
		editor.putLong("date_firstlaunch", System.currentTimeMillis());
		editor.commit();
	}

	public void setRateLater() {
		editor.putBoolean("rate_us_later", true);
		editor.commit();
	}

	public boolean getRateLater() {
		return myPreferences.getBoolean("rate_us_later", false);
	}
}
