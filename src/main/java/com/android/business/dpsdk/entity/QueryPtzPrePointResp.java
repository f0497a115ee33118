package com.android.business.dpsdk.entity;

import com.android.business.entity.PtzPrePointInfo;

import java.util.List;

/**
 * The platform's answer to a preset point query: result 0 and the points, or an error code.
 */
public class QueryPtzPrePointResp {
    public int result;
    public List<PtzPrePointInfo> prePonits;
}
