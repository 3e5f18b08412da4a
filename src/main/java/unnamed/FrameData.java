/*
 * Groups a frame index, ShortRect frames, a short table and a four-slot buffer.
 */
package unnamed;

public final class FrameData {
	
	public short frameIndex;
	
	public ShortRect[] frames;
	
	public short[][] table;
	
	public final short[] buffer=new short[4];
}
