/*
 * Callbacks a Communicator makes as it enters each state, restarts, or its thread exits.
 */
package jp.co.belvinor.wrc.net;

public interface CommunicatorListener {
  void communicatorStarted();
  void communicatorStopped();
  void communicatorRestarting();
  void communicatorTrying();
  void communicatorGaveUp();
  void communicatorLive();
  void communicatorDead();
  void communicatorExiting();
}
