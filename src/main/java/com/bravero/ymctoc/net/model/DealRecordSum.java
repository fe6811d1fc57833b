/*
 * Groups DealRecord entries under one summary: a time label string, an integer type, a total
 * amount and the list of deals. Nothing here computes money from the list; the total is only
 * stored.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

import java.util.ArrayList;

public class DealRecordSum extends BaseObject
{
    private static final long serialVersionUID = -5654618610063125115L;
    
    public String sumTime;
    public int type;
    /**
     * A boxed Double, so it stays null when unset, and unboxing getMoney() into a double would
     * then throw a NullPointerException.
     */
    public Double money;
    /**
     * Returned as the live list; changes through the getter affect this summary.
     */
    public ArrayList<DealRecord> deals;
    
    public ArrayList<DealRecord> getDeals()
    {
        return deals;
    }
    public Double getMoney()
    {
        return money;
    }
    public String getSumTime()
    {
        return sumTime;
    }
    public int getType()
    {
        return type;
    }
    public void setDeals(ArrayList<DealRecord> deals)
    {
        this.deals = deals;
    }
    public void setMoney(Double money)
    {
        this.money = money;
    }
    public void setSumTime(String sumTime)
    {
        this.sumTime = sumTime;
    }
    public void setType(int type)
    {
        this.type = type;
    }
}
