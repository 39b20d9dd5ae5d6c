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
    if (!accessor.isGet()
        && (accessor.matches("UseCryptoAPI") || accessor.matches("UseInternalSecurityAPI"))) {
      this.cryptoHelper.handleConfig(accessor);
      return super.handleConfig(accessor); 
    }
    else if ((accessor.matches("UseCryptoAPI") || accessor.matches("UseInternalSecurityAPI"))
        || (accessor.matches("UsePSS") || accessor.matches("UseOAEP"))
        || (accessor.matches("RequirePSS") || accessor.matches("RequireOAEP"))
        || (accessor.matches("OAEPRSAHashAlgorithm") || accessor.matches("OAEPMGF1HashAlgorithm"))
        || accessor.matches("OAEPParams")) {
      return this.cryptoHelper.handleConfig(accessor);
    }
    else if (accessor.matches("LocalFile")) {
      if (accessor.isGet()) {
        return this.getLocalFile();
      } else {
        String zErrorMsg = accessor.getValue();
        this.setLocalFile(zErrorMsg);
        return "";
      }
    }
    return super.handleConfig(accessor);
  }
}
