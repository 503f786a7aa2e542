/*
 * Receives a single check outcome, ResolutionCheck.OK or ResolutionCheck.NG.
 */
package com.galratix.resolutionchecklibrary;

import java.util.EventListener;

public interface ResolutionCheckListener extends EventListener {
  public void onResult(int result);
}
