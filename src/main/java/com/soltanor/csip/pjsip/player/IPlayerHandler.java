/*
 * Start and stop contract for a player; both calls may throw SipService.SameThreadException.
 */
package com.soltanor.csip.pjsip.player;

import com.soltanor.csip.service.SipService;

public interface IPlayerHandler {
    public void startPlaying() throws SipService.SameThreadException;
    public void stopPlaying() throws SipService.SameThreadException;
}
