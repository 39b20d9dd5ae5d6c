/*
 * Supplies the Cloud SQL JDBC driver class name and creates new instances of itself as the
 * provider.
 */
package RalnoMex;

class CloudSqlDriver extends JdbcDriverProvider
{
    @Override
    public String getDriverClassName()
    {
        return "com.google.cloud.sql.Driver";
    }

    @Override
    public DriverProvider createDriver()
    {
        return new CloudSqlDriver();
    }
}
