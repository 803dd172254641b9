package SelteVia;

public class CipherKeyParameters extends CipherSettings {

    public CipherKeyParameters(final Object keyLength, final Object keyDictionary) {
        super(keyLength, keyDictionary, 0);
    }

    public void setKeySize(final int value) {
        if (this.getAlgorithm() != value) {
            this.setAlgorithm(value);
            this.reset();
            this.applyKeyLength();
        }
    }

    public int getKeySize() {
        return this.getAlgorithm();
    }

    @Override
	protected String handleProperty(final PropertyRequest request) throws HttpErrorException {
        if (request.isProperty("TeaAlgorithm")) {
            if (request.isGet()) {
                return this.getTeaAlgorithm() + "";
            }
            this.setTeaAlgorithm(request.getValue());
            return "";
        }
        else {
            return super.handleProperty(request);
        }
    }

    public void applyKeyLength() {
        switch (this.getKeySize()) {
            case 1: {
                this.setKeyLength(448);
                break;
            }
            case 5: {
                this.setKeyLength(128);
                break;
            }
            case 6: {
                this.setKeyLength(2048);
                break;
            }
            case 8: {
                this.setKeyLength(192);
                break;
            }
            default:
                break;
        }
    }
}
