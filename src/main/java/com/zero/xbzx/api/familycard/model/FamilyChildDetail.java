/*
 * Pairs a BindingChild with its FamilyAccount as one entry of the family card list, and can write
 * itself back out as JSON.
 */
package com.zero.xbzx.api.familycard.model;

import com.zero.xbzx.api.home.BindingChild;
import com.zero.xbzx.common.okhttp.GsonCreator;

public class FamilyChildDetail {
    private BindingChild bindingChild;
    private FamilyAccount account;

    /**
     * Accessor names differ from the fields. Gson works on fields, so the JSON keys come from
     * bindingChild and account, not from childInfo or familyAccount, and renaming a field changes
     * the key.
     */
    public BindingChild getChildInfo() {
        return bindingChild;
    }

    public void setChildInfo(BindingChild bindingChild) {
        this.bindingChild = bindingChild;
    }

    public FamilyAccount getFamilyAccount() {
        return account;
    }

    public void setFamilyAccount(FamilyAccount familyAccount) {
        this.account = familyAccount;
    }

    @Override
    public String toString() {
        return "BindingChild{" +
                "BindingChild=" + bindingChild +
                ", familyAccount=" + account +
                '}';
    }

    public String toJson(){
        return GsonCreator.getGson().toJson(this);
    }
}
