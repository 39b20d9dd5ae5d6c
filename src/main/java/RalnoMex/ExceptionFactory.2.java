package RalnoMex;

import java.sql.SQLException;

public interface ExceptionFactory {
	public SQLException create(ErrorInfo error);
}
