package com.garvevo.mobilesdk.publisher.vast;

import java.io.Serializable;

/**
 * Video configuration for adap.tv video ads. The ads are requested from the campaign url, to
 * which {@link com.garvevo.mobilesdk.publisher.vast.request.AdapTvUrlBuilder} adds its parameters.
 *
 * To be valid for playback the campaign url and at least one linear ad type must be configured.
 */
public class AdapTvVideoConfiguration extends BaseVideoConfiguration implements Serializable {

    private static final long serialVersionUID = 6217054188263045539L;

    private String campaign;

    /**
     * Constructs adap.tv Video Configuration.
     *
     * @param campaign the adap.tv campaign url
     */
    public AdapTvVideoConfiguration(String campaign) {
        this.campaign = campaign;
    }

    public String getCampaign() {
        return campaign;
    }

    @Override
    public boolean isValid() {
        return campaign != null && !campaign.trim().isEmpty() && !getLinearAdTypes().isEmpty();
    }
}
