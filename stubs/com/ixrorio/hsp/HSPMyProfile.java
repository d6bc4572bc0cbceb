/*
 * Stand-in for the HSP platform SDK's HSPMyProfile (com.ixrorio.hsp): the logged-in member's
 * profile. The member data lives in HSPCore; only the nickname can be changed.
 */
package com.ixrorio.hsp;

import android.graphics.Bitmap;

import java.util.Date;

public class HSPMyProfile {
	/** An empty nickname. */
	private static final int CODE_INVALID_NICKNAME = 1310721;

	public interface HSPLoadMyProfileCB {
		void onMyProfileLoad(HSPMyProfile profile, HSPResult result);
	}

	public interface HSPReportNicknameCB {
		void onReport(HSPResult result);
	}

	public interface HSPChangeMyProfileListener {
		void onMyProfileUseAddressBookChange(boolean useAddressBook);

		void onMyProfileTodayWordsChange(String todayWords);

		void onMyProfilePhoneNoChange(String phoneNo);

		void onMyProfileNicknameChange(String nickname);

		void onMyProfileImageChange(Bitmap profileImage);

		void onMyProfileIdpIDChange();

		void onMyProfileGenderChange(HSPDetailedProfile.HSPGender gender);

		void onMyProfileGameUserDataChange(String gameUserData);

		void onMyProfileExposeOnlineChange(boolean exposeOnline);

		void onMyProfileExposeIdpIDChange();

		void onMyProfileExposeGenderChange(boolean exposeGender);

		void onMyProfileExposeAgeChange(boolean exposeAge);

		void onMyProfileBirthDateChange(int birthDate);

		void onMyProfileAllPropertiesChange();
	}

	private final HSPCore core;
	private final long memberNo;
	private String nickname;

	private HSPMyProfile(HSPCore core) {
		this.core = core;
		memberNo = core.getMemberNo();
		nickname = core.getNickname(memberNo);
	}

	public static void loadMyProfile(HSPLoadMyProfileCB cb) {
		HSPCore core = HSPCore.getInstance();
		if (core == null || core.getTicket() == null) {
			cb.onMyProfileLoad(null, HSPResult.getResult("HSPCORE", HSPCore.CODE_NOT_LOGGED_IN));
			return;
		}
		cb.onMyProfileLoad(new HSPMyProfile(core), HSPResult.getSuccessResult("PROFILE"));
	}

	public static void addMyProfileChangeListener(HSPChangeMyProfileListener l) {
		HSPCore.getInstance().profileListeners.add(l);
	}

	public static void removeMyProfileChangeListener(HSPChangeMyProfileListener l) {
		HSPCore.getInstance().profileListeners.remove(l);
	}

	public void reportNickname(String nickname, HSPReportNicknameCB cb) {
		if (nickname == null || nickname.isEmpty()) {
			cb.onReport(HSPResult.getResult("PROFILE", CODE_INVALID_NICKNAME));
			return;
		}
		this.nickname = nickname;
		core.setNickname(memberNo, nickname);
		for (HSPChangeMyProfileListener l : core.profileListeners) {
			l.onMyProfileNicknameChange(nickname);
		}
		cb.onReport(HSPResult.getSuccessResult("PROFILE"));
	}

	public String getIxrorioID() {
		return "";
	}

	public boolean useAddressBook() {
		return false;
	}

	public String getPhoneNo() {
		return "";
	}

	public long getMemberNo() {
		return memberNo;
	}

	public String getNickname() {
		return nickname;
	}

	public boolean isValid() {
		return true;
	}

	public boolean isOnlineExposed() {
		return false;
	}

	public int getRecentPlayedGameNo() {
		return core.getGameNo();
	}

	public Date getLastLoginDate() {
		return core.getLastLoginDate();
	}
}
