/*
 * Component that routes settings for the crypto API choice, PSS/OAEP use and requirements, OAEP
 * hash algorithms and OAEP parameters to a crypto settings helper. It handles LocalFile itself and
 * passes every other setting to the base component.
 */
package RalnoMex;

public class RsaSecurityProvider extends ComponentBase {
  CryptoSettings cryptoHelper;
  public RsaSecurityProvider(Object source, Object info) {
    super(source, info);
    cryptoHelper = new CryptoSettings(source, info);
  }
  public void applyOption(String option) {
    this.cryptoHelper.setOption(option);
  }
  @Override
  protected String handleConfig(PropertyAccessor accessor)
      throws ParseException {
    // Setting UseCryptoAPI or UseInternalSecurityAPI updates both the helper and the base
    // component. Reading them, or any access to the other crypto names, goes to the helper alone.
    if (!accessor.isGet()
        && (accessor.hasName("UseCryptoAPI") || accessor.hasName("UseInternalSecurityAPI"))) {
      this.cryptoHelper.handleConfig(accessor);
      return super.handleConfig(accessor); 
    }
    else if ((accessor.hasName("UseCryptoAPI") || accessor.hasName("UseInternalSecurityAPI"))
        || (accessor.hasName("UsePSS") || accessor.hasName("UseOAEP"))
        || (accessor.hasName("RequirePSS") || accessor.hasName("RequireOAEP"))
        || (accessor.hasName("OAEPRSAHashAlgorithm") || accessor.hasName("OAEPMGF1HashAlgorithm"))
        || accessor.hasName("OAEPParams")) {
      return this.cryptoHelper.handleConfig(accessor);
    }
    else if (accessor.hasName("LocalFile")) {
      if (accessor.isGet()) {
        return this.getLocalFile();
      } else {
        // A LocalFile set returns an empty string.
        this.setLocalFile(accessor.getString());
        return "";
      }
    }
    return super.handleConfig(accessor);
  }
}
