/*
 * Declares no members; GameServer, GameRuleJudgeProxy and the Synced wrappers implement it only as
 * a tag.
 */
package com.zalbenor.darts.server;

public interface NetworkSyncable {
}
