package jp.co.belvinor.wrc.util;

/**
 * 状態 (State) を持つオブジェクト: Communicator, Session, Topic.
 */
public interface Stateful {
}
