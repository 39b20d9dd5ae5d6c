package RalnoMex;

/**
 * Adds no state to DriverBaseException. Both constructors only delegate.
 */
public class DriverException extends DriverBaseException 
{
	/** <p>Constructs a <span class="style1">DriverException</span> object with default 
	 * values.</p>
	 */
    public DriverException()
    {
        super();
    }
    
    /** <p>Constructs a <span class="style1">DriverException</span> object with a 
     * specific reason.</p>
     * 
     * @param reason A <span class="style1">String</span> that describes the 
     * exception.
     */
    public DriverException(String reason) 
    {
        super(reason);
    }
}
