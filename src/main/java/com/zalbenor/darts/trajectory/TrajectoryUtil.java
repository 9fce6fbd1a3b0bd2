/*
 * Package-private class with no members and no behaviour.
 */
package com.zalbenor.darts.trajectory;

class TrajectoryUtil 
{
}
