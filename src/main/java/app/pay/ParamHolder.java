package app.pay;

/**
 * Mutable holder for an order string and its signature, set through setters.
 */
public class ParamHolder {
	private String orderInfo;
	private String signature;

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setOrderInfo(String orderInfo) {
		this.orderInfo = orderInfo;
	}
}
