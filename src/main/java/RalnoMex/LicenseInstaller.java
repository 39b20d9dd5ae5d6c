package RalnoMex;

/**
 * Op coreInstallLicense (SYS_ACTIVATELICENSE, SYS_INSTALLTRIALLICENSE): this build has no licensing
 * service, so a licence is never installed: the op always refuses.
 */
public class LicenseInstaller implements Handler
{
	@Override
	public void execute(RequestContext context) throws ApiException
	{
		throw ErrorFactory.newError("The license could not be installed: this build of the driver has no licensing service.");
	}
}
