package com.dalvevex.arbdatabase;

public class ArbDbBillingAccounting extends ArbDbPartActivity {

    //region >>> Vars <<<

    public boolean isBuyingSubscription = false;
    public String orderSubscriptionID = "ID:Subscription";

    //endregion

    //region >>> On Lines <<<

    public void startBilling() {
    }

    public void updateBill(boolean isCompar) {
    }

    //endregion

    //region >>> Subscription <<<

    public void buySubscriptionMonthly() {
    }

    //endregion

}
