/*
 * Runs as the pending handler for the kMsgReady work type by calling the engine's autoFire with
 * the shared state; if that call is interrupted, the task just ends.
 */
package com.zalbenor.darts.engine;

class BlockEngineMessageTask implements BlockEngine.WorkHandler {
	final BlockEngine engine;
	final BlockEngine.EngineState state;	

	BlockEngineMessageTask(BlockEngine engine, BlockEngine.EngineState state) {
		this.engine = engine;
		this.state = state;
	}

	@Override
	public BlockEngine.WorkType getWorkType() {
		return BlockEngine.WorkType.kMsgReady;
	}

	@Override
	public void run() {
		try {
			engine.autoFire(state);
		} catch (InterruptedException e) {
			// interrupted: nothing left to do
		}
	}
}
