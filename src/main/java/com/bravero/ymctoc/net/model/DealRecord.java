/*
 * Holds one money movement record: the product's icon and name, an order reference string, an
 * amount, an account string, a time and two integer codes for state and type. All fields are
 * public, and their getters and setters pass values through without checks.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class DealRecord extends BaseObject
{
    private static final long serialVersionUID = 1959357453299964657L;

    public BaseImage productIcon;
    public String productName;
    /**
     * An order reference kept as a plain String, not an Order object.
     */
    public String order;
    /**
     * A primitive double, so a record with no amount set reads as 0.0.
     */
    public double money;
    /**
     * A raw int code; no enum or check limits its values here, and the same holds for type.
     */
    public int state;
    public String account;
    public int type;
    /**
     * A raw long, stored as given with no unit conversion here.
     */
    public long time;

    public String getAccount()
    {
        return account;
    }

    public double getMoney()
    {
        return money;
    }

    public String getOrder()
    {
        return order;
    }

    public BaseImage getProductIcon()
    {
        return productIcon;
    }

    public String getProductName()
    {
        return productName;
    }

    public int getState()
    {
        return state;
    }
    
    public long getTime()
    {
        return time;
    }
    
    public int getType()
    {
        return type;
    }
    
    public void setAccount(String account)
    {
        this.account = account;
    }
    
    public void setMoney(double money)
    {
        this.money = money;
    }
    
    public void setOrder(String order)
    {
        this.order = order;
    }
    
    public void setProductIcon(BaseImage productIcon)
    {
        this.productIcon = productIcon;
    }
    
    public void setProductName(String productName)
    {
        this.productName = productName;
    }
    
    public void setState(int state)
    {
        this.state = state;
    }
    
    public void setTime(long time)
    {
        this.time = time;
    }
    
    public void setType(int type)
    {
        this.type = type;
    }
    
}
