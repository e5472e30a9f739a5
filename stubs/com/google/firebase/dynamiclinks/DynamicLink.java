/*
 * Small replacement for Firebase Dynamic Links, which is not served. The long link is built here
 * as the service reads it: the domain prefix, then "/?link=" with the encoded deep link, "&amv="
 * with the minimum app version and the social tags as "&st=", "&sd=" and "&si=".
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.zip.CRC32;

public final class DynamicLink {
    private final Uri uri;

    private DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class Builder {
        private String domainUriPrefix = "";
        private Uri link;
        private Uri longLink;
        private AndroidParameters androidParameters;
        private SocialMetaTagParameters socialMetaTagParameters;

        Builder() {
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters socialMetaTagParameters) {
            this.socialMetaTagParameters = socialMetaTagParameters;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            StringBuilder sb = new StringBuilder(domainUriPrefix).append("/?link=").append(Uri.encode(String.valueOf(link)));
            if (androidParameters != null) {
                sb.append("&amv=").append(androidParameters.minimumVersion);
            }
            if (socialMetaTagParameters != null) {
                sb.append("&st=").append(Uri.encode(socialMetaTagParameters.title))
                        .append("&sd=").append(Uri.encode(socialMetaTagParameters.description))
                        .append("&si=").append(Uri.encode(String.valueOf(socialMetaTagParameters.imageUrl)));
            }
            return new DynamicLink(Uri.parse(sb.toString()));
        }

        /**
         * Does locally what the link service does: the short link is the domain prefix and a code
         * computed from the long link. It fails when the long link holds no deep link.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink(int suffix) {
            // Unlike Firebase, which shortens a link through its network service and ignores no
            // option, this stub completes at once; the short code is the CRC32 of the long link in
            // base 36, and the suffix argument is not used.
            final Uri source = longLink != null ? longLink : buildDynamicLink().getUri();
            String deepLink = source.getQueryParameter("link");
            if (deepLink == null || deepLink.isEmpty()) {
                return Tasks.forException(new IllegalArgumentException("Long link has no deep link: " + source));
            }
            CRC32 crc = new CRC32();
            crc.update(source.toString().getBytes());
            final Uri shortLink = Uri.parse(domainUriPrefix + "/" + Long.toString(crc.getValue(), 36));
            return Tasks.<ShortDynamicLink>forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return shortLink;
                }
            });
        }
    }

    public static final class AndroidParameters {
        private final int minimumVersion;

        private AndroidParameters(int minimumVersion) {
            this.minimumVersion = minimumVersion;
        }

        public static final class Builder {
            private int minimumVersion;

            public Builder setMinimumVersion(int minimumVersion) {
                this.minimumVersion = minimumVersion;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(minimumVersion);
            }
        }
    }

    public static final class SocialMetaTagParameters {
        private final String title;
        private final String description;
        private final Uri imageUrl;

        private SocialMetaTagParameters(Builder builder) {
            this.title = builder.title;
            this.description = builder.description;
            this.imageUrl = builder.imageUrl;
        }

        public static final class Builder {
            private String title;
            private String description;
            private Uri imageUrl;

            public Builder setTitle(String title) {
                this.title = title;
                return this;
            }

            public Builder setDescription(String description) {
                this.description = description;
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                this.imageUrl = imageUrl;
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters(this);
            }
        }
    }
}
