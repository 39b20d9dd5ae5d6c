/*
 * Wraps a CipherEngine with a mode value, a finished flag and a running counter; process,
 * initWith, processFinal and getState delegate to the engine, so initEngine or setEngine must run
 * first.
 */
package RalnoMex;

class CipherHolder 
{
	public void initEngine(int id) throws Exception 
	{
		engine = CipherEngine.create(id);
	}
	public void setEngine(CipherEngine engine) throws Exception 
	{
		// Stores engine.duplicate(), not the argument itself.
		this.engine = engine.duplicate();
	}	
	public CipherEngine engine;
	public int getMode() { return mode; }
	public void setMode( int newMode ) { mode = newMode; }
	public void reset() { finished = true; counter = 0; }
	public boolean isFinished() { return finished; }
	public long nextCounter() { return counter++; }
	
	public void process(byte[] data) throws ParseException {
		
		engine.process(data);
	}
	public void initWith(byte[] ivVal, byte[] iv)
	{
		engine.init(ivVal, iv);		
	}
	
	public void processFinal(byte[] iVal) 
	{
		engine.processFinal(iVal);	
	}
	public byte[] getState() { return engine.getState(); }
	private boolean finished = false;
	private int mode;
	private long counter = 0;
}
