/*
 * Keeps one shared manager that asks ConferenceUtil for conference member events and passes the
 * returned members to registered OnMemberUpdatedListeners. getConferenceEvent's callback adds
 * non-null members to a static buffer, records the conference id, calls notifyListeners and then
 * starts collectAllMembers on a background thread. collectAllMembers merges members into a static
 * list with one entry per username, and getConferenceMemberIdsByUserName reads that list. The
 * member lists and conference id are static, so they live on after destroy until the private
 * constructor clears them again.
 */
package com.mobile.voip.sdk.api.utils;

import android.text.TextUtils;

import com.mobile.voip.sdk.callback.VoIP;
import com.mobile.voip.sdk.callback.VoIPConferenceMemberStatusCallBack2;
import com.mobile.voip.sdk.model.Member;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ConferenceEventManager {
	private static final MyLogger logger = MyLogger.getLogger("ConferenceEventManager");
	/**
	 * Copy-on-write, so listeners can be added or removed while notifyListeners or onKickedOut is
	 * looping over them.
	 */
	private final Collection<VoIP.OnMemberUpdatedListener> listeners = new CopyOnWriteArrayList<VoIP.OnMemberUpdatedListener>();
	/**
	 * Buffer of members from event callbacks, emptied by notifyListeners once it has delivered
	 * them.
	 */
	private static final List<Member> conferenceMembers = new CopyOnWriteArrayList<>();
	private static String conferenceId = null;
	/**
	 * Every member seen so far, at most one per username; collectAllMembers keeps it and
	 * findMemberByUserName reads it.
	 */
	private static final List<Member> allMembers = new CopyOnWriteArrayList<>();

	private static ConferenceEventManager instance = null;

	/**
	 * Creates the instance lazily; after destroy sets it to null, the next call builds a new one
	 * whose constructor empties both static member lists.
	 */
	public static ConferenceEventManager getInstance() {
		if (null == instance) {
			synchronized (ConferenceEventManager.class) {
				if (null == instance) {
					instance = new ConferenceEventManager();
				}
			}
		}
		return instance;
	}

	public void addConferenceUpdateListener(VoIP.OnMemberUpdatedListener listener) {
		if (listener == null)
			throw new NullPointerException("回调接口不能为null");
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void addToTaskQueue(String conferenceId) {
		// Asks for events of type 1 at once; nothing is queued here.
		getConferenceEvent(conferenceId, 1);
	}

	public void clearMembers(){
		allMembers.clear();
	}

	/**
	 * Removes all listeners and members and drops the instance, so the next getInstance starts
	 * from empty state.
	 */
	public void destroy() {
		logger.d("destroy");
		listeners.clear();
		conferenceMembers.clear();
		allMembers.clear();
		instance = null;
	}

	/**
	 * The type is passed to ConferenceUtil and comes back in onResult, where notifyListeners
	 * receives it.
	 */
	public synchronized void getConferenceEvent(String conferenceId, int type) {
		ConferenceUtil.getConferenceEvent(new VoIPConferenceMemberStatusCallBack2() {
			@Override
			public void onResult(String conferenceId, List<Member> members, int type) {
				// A null or empty result changes nothing: the conference id is not updated and no
				// listener is called.
				if (null == members || members.size() == 0)
					return;
				for (Member member : members) {
					if (null == member)
						continue;
					conferenceMembers.add(member);
				}
				ConferenceEventManager.conferenceId = conferenceId;
				// Listeners are called before collectAllMembers starts its thread, so a listener
				// that looks up ids by username during onResult may not yet see these members.
				notifyListeners(type);
				collectAllMembers(members);
			}
		}, conferenceId, type);
	}

	/**
	 * Returns ids in the order of the given usernames. Unknown usernames and members with an empty
	 * id are skipped, so the list can be shorter than the input. Null or empty input gives an
	 * empty list.
	 */
	public List<String> getConferenceMemberIdsByUserName(List<String> usernames) {
		List<String> ids = new ArrayList<>();
		if(null != usernames && !usernames.isEmpty()){
			for(String username:usernames){
				Member m = findMemberByUserName(username);
				if(null == m){
					logger.e("getConferenceMemberIdsByUserName:username=" + username + " not find  id"+"\n");
					continue;
				}
				if (TextUtils.isEmpty(m.getMemberId())) {
					logger.e("getConferenceMemberIdsByUserName:username=" + username + " not find  id=" + m.getMemberId()+"\n");
					continue;
				}
				logger.e("getConferenceMemberIdsByUserName:username=" + username + " memberId=" + m.getMemberId()+"\n");
				ids.add(m.getMemberId());
			}
		}
		return ids;
	}

	/**
	 * Passes a kick event for the given member to every registered listener.
	 */
	public synchronized void onKickedOut(String conferenceId, String memberId) {
		for (VoIP.OnMemberUpdatedListener listener : listeners) {
			if (null == listener)
				continue;
			listener.onKicked(conferenceId, memberId);
		}
	}

	public void removeConferenceUpdateListener(VoIP.OnMemberUpdatedListener listener) {
		listeners.remove(listener);
	}

	public void setConferenceEndListener(VoIP.OnConferenceEndListener listener) {
		if (listener == null)
			throw new NullPointerException("回调接口不能为null");
	}

	private ConferenceEventManager() {
		conferenceMembers.clear();
		allMembers.clear();
	}

	/**
	 * Linear search that returns the first stored member whose username equals the argument. An
	 * empty username returns null without searching.
	 */
	private Member findMemberByUserName(String username){
		if(TextUtils.isEmpty(username))return null;
		for(Member m:allMembers){
			if(null == m)continue;
			if(username.equals(m.getUserName()))return m;
		}
		return null;
	}

	/**
	 * Listeners get a copy of the buffer, so clearing the buffer afterwards does not empty the
	 * list they hold. The buffer is cleared only when at least one listener exists, so members
	 * pile up until one registers.
	 */
	private synchronized void notifyListeners(int type) {
		if (null == conferenceMembers || conferenceMembers.size() == 0) {
			return;
		}
		if (null != listeners && listeners.size() > 0) {
			List<Member> tempMembers = new CopyOnWriteArrayList<>();
			tempMembers.clear();
			tempMembers.addAll(conferenceMembers);
			for (VoIP.OnMemberUpdatedListener listener : listeners) {
				if (null == listener)
					continue;
				listener.onResult(conferenceId, tempMembers);
			}
			conferenceMembers.clear();
		}
	}

	/**
	 * For a username that is already stored it only copies the new member id onto the stored
	 * member. Example: alice with id 1 is added; a later alice with id 2 sets the stored id to 2
	 * and adds no second entry.
	 */
	private void collectAllMembers(final List<Member> members){
		if(null == members || members.isEmpty())return;
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (Member member : members) {
					if (null == member)
						continue;
					String username = member.getUserName();
					if (TextUtils.isEmpty(username)){
						continue;
					}
					Member m = findMemberByUserName(username);
					if (null == m) {
						logger.e("collectAllMembers:add "+" username=" + username + "\n");
						allMembers.add(member);
						continue;
					}
					m.setMemberId(member.getMemberId());
					logger.e("collectAllMembers:username="+username+"is existedmemberId is:"+member.getMemberId()+"\n");
				}
			}
		}).start();
	}
}
