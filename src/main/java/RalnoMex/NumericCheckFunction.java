/*
 * Returns the first argument, or "true" without one, when the value is non-empty and every
 * character is a digit, and otherwise the second argument, or "false".
 */
package RalnoMex;

public class NumericCheckFunction extends AbstractFunction implements FormatterFunction {
	
    @Override
    public String evaluate(String value, String[] arguments) throws ApiException {

        String trueValue = "true";
        if (arguments != null && arguments.length > 0) {
        	trueValue = arguments[0];
        }
        String falseValue = "false";
        if (arguments != null && arguments.length > 1) {
        	falseValue = arguments[1];
        }

        if(StringUtils.isNullOrEmpty(value)) {
        	 return falseValue;
        }
        
        for(int i=0; i<value.length(); i++) {
        	// Character.isDigit accepts any Unicode digit but no sign or decimal point, so "-1"
        	// and "1.5" give the false value.
        	if (!Character.isDigit(value.charAt(i))) {       		
                return falseValue;
        	}
        }
        
        return trueValue;
    }
  
}
