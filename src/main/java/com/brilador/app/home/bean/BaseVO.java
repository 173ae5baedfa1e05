/*
 * Empty base type that the home views' bindData methods accept before checking the concrete
 * subtype.
 */
package com.brilador.app.home.bean;

public class BaseVO {
}
