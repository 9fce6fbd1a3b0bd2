package com.zalbenor.darts;

public final class R {
}
