package io.dcloud.feature.uniapp.ui.action;

/**
 * Stand-in for the data the uni-app runtime builds a component from (its tag's attributes).
 */
public class AbsComponentData {
}
