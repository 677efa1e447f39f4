/*
 * A mutable value holding an ad's pricing model, currency and value, with equals and hashCode over
 * all three; model and currency may be null and value starts at 0.
 */
package com.garvevo.mobilesdk.publisher.vast.model;

import java.io.Serializable;

/**
 * The price of an ad: its pricing model, currency and value.
 */
public class Pricing implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum PricingModel {
        CPM, CPC, CPE, CPV
    }

    private PricingModel model;

    private String currency;

    private float value;

    public PricingModel getModel() {
        return model;
    }

    public void setModel(PricingModel model) {
        this.model = model;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "Pricing [model=" + model + ", currency=" + currency + ", value=" + value + "]";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Pricing pricing = (Pricing) o;

        // Float.compare counts NaN as equal to NaN and tells 0.0f from -0.0f, unlike ==.
        if (Float.compare(pricing.value, value) != 0) return false;
        if (model != pricing.model) return false;
        return currency != null ? currency.equals(pricing.currency) : pricing.currency == null;
    }

    @Override
    public int hashCode() {
        int result = model != null ? model.hashCode() : 0;
        result = 31 * result + (currency != null ? currency.hashCode() : 0);
        // Both +0.0f and -0.0f pass this test as zero and hash to 0, so hashCode stays consistent
        // with equals even though equals tells them apart; floatToIntBits maps every NaN to one
        // bit pattern.
        result = 31 * result + (value != +0.0f ? Float.floatToIntBits(value) : 0);
        return result;
    }
}
