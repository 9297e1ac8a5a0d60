package com.renvitec.app.model;

/** One income or expense record of the funds page; its fields come with the list that shows them. */
public class ChargeRecord {
}
