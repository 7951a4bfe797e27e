// Stand-in for Umeng's update listener: status 0 newer version (in the response), 1 none newer, 3 no answer.
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int status, UpdateResponse response);
}
