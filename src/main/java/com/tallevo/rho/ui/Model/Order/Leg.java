package com.tallevo.rho.ui.Model.Order;

import com.tallevo.rho.ui.Model.Quote;

import java.util.List;

import io.reactivex.subjects.BehaviorSubject;

/**
 * One leg of an order being composed. side, positionEffect and quantity change while the order is
 * edited; the rest is fixed when the leg is made. classS is "option" or "stock". quote is the
 * screen's shared quote stream, which may hold quotes for other symbols too.
 */
public class Leg {
    private String side;
    private String positionEffect;
    private final BehaviorSubject<List<Quote>> quote;
    private Double quantity;
    private final String timeInForce;
    private final String symbol;
    private final String option_symbol;
    private final String classS;

    public Leg(String side, String positionEffect, BehaviorSubject<List<Quote>> quote, Double quantity,
               String timeInForce, String symbol, String option_symbol, String classS) {
        this.side = side;
        this.positionEffect = positionEffect;
        this.quote = quote;
        this.quantity = quantity;
        this.timeInForce = timeInForce;
        this.symbol = symbol;
        this.option_symbol = option_symbol;
        this.classS = classS;
    }

    public String getSide() {
        return side;
    }

    public void setSide(String side) {
        this.side = side;
    }

    public String getPositionEffect() {
        return positionEffect;
    }

    public void setPositionEffect(String positionEffect) {
        this.positionEffect = positionEffect;
    }

    public Double getQuantity() {
        return quantity;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public BehaviorSubject<List<Quote>> getQuote() {
        return quote;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getOption_symbol() {
        return option_symbol;
    }

    public String getClassS() {
        return classS;
    }
}
