/*
 * Draws white falling particles each frame, with lightning in mode 3. paint rebuilds the particle
 * array only when the requested mode changes, then moves and redraws every particle and respawns
 * it above the screen once it leaves. Mode 3 also steps tick through a cycle of random length,
 * drawing a recursive bolt and a full-screen flash at fixed ticks.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WeatherRenderer {
    private int speed;
    private int particleCount = 50;
    /**
     * One int[5] per particle: x, y, then in mode 1 a stop flag, a stop y and sideways drift, or
     * in modes 2 and 3 the line's leftward and downward extent.
     */
    private int[][] particles = null;
    private Game screen;
    /**
     * <pre><code>
     *   -1 未初始化
     *   1 点状粒子
     *   2 斜线粒子
     *   3 斜线粒子并带闪电
     * </code></pre>
     */
    public int mode = -1;
    public int tick;
    public int cycleLength;

    public WeatherRenderer(Game screen) {
        this.screen = screen;
    }

    private void initParticles(int type) {
        this.particles = new int[this.particleCount][5];

        for(int i = 0; i < this.particleCount; ++i) {
            // x spans 30 px past the right edge because mode 2 and 3 particles drift left each
            // frame.
            this.particles[i][0] = TextUtils.randomInRange(0, this.screen.screenWidth + 30);
            this.particles[i][1] = TextUtils.randomInRange(0, this.screen.screenHeight);
            if (type == 1) {
                // Flag 0 marks a dot that stops at the y in slot 3; other dots are drawn 2x2 and
                // never stop.
                this.particles[i][2] = TextUtils.randomInRange(0, 2) > 0 ? 0 : 1;
                if (this.particles[i][2] == 0) {
                    this.particles[i][3] = TextUtils.randomInRange(30, this.screen.screenHeight - 50);
                }

                this.particles[i][4] = TextUtils.randomInRange(-1, 1);
            } else {
                this.particles[i][2] = this.speed / 4;
                this.particles[i][3] = this.speed;
            }
        }

        this.randomizeCycle();
    }

    private void randomizeCycle() {
        this.cycleLength = TextUtils.randomInRange(100, 200);
    }

    public final void paint(Graphics g, int newMode) {
        switch(newMode) {
            // Mode 0 or an unknown value draws nothing and leaves mode as it was, so the next call
            // with that earlier mode does not rebuild particles.
            case 0:
            default:
                return;
            case 1:
                if (this.mode != newMode) {
                    this.speed = 2;
                    this.particleCount = 100;
                    this.initParticles(newMode);
                }
                break;
            case 2:
            case 3:
                if (this.mode != newMode) {
                    this.speed = 8;
                    this.particleCount = 50;
                    this.initParticles(newMode);
                }
        }

        this.mode = newMode;
        if (newMode == 3) {
            // The bolt is drawn at tick 50 and the screen is filled white at tick 51 as a flash. A
            // cycle length of 52 keeps that flash, and the next bolt comes 52 frames after this one.
            if (this.tick == 50) {
                int roll = TextUtils.randomInRange(0, 1);
                this.drawBolt(g, TextUtils.randomInRange(30, this.screen.screenWidth - 30), -1, 5);
                if (roll == 1) {
                    this.randomizeCycle();
                } else {
                    this.cycleLength = 52;
                }
            } else if (this.tick == 51) {
                g.setColor(16777215);
                g.fillRect(0, 0, this.screen.screenWidth, this.screen.screenHeight);
            }

            // Entering mode 3 from another mode runs initParticles, which sets cycleLength before
            // this modulo first runs.
            ++this.tick;
            this.tick %= this.cycleLength;
        }

        for(int i = 0; i < this.particleCount; ++i) {
            g.setColor(16777215);
            if (newMode == 2 || newMode == 3) {
                g.drawLine(this.particles[i][0], this.particles[i][1], this.particles[i][0] - this.particles[i][2], this.particles[i][1] + this.particles[i][3]);
            } else if (newMode == 1) {
                if (this.particles[i][2] == 0) {
                    this.particles[i][1]++;
                    g.fillRect(this.particles[i][0], this.particles[i][1], 1, 1);
                    if (this.particles[i][1] >= this.particles[i][3]) {
                        // Parks the dot at y 1000, which the respawn test below catches whenever
                        // screenHeight is 1000 or less.
                        this.particles[i][1] = 1000;
                    }
                } else {
                    g.fillRect(this.particles[i][0], this.particles[i][1], 2, 2);
                }
            }

            if (newMode == 1) {
                this.particles[i][0] -= this.particles[i][4];
                this.particles[i][1] += this.speed;
            } else {
                this.particles[i][0] -= this.speed / 4;
                this.particles[i][1] += this.speed;
            }

            // The respawn test uses the screen height.
            if (this.particles[i][0] < -10 || this.particles[i][1] >= this.screen.screenHeight) {
                this.particles[i][0] = TextUtils.randomInRange(0, this.screen.screenWidth + 30);
                // Negating a sixth of a random value restarts particles at staggered heights above
                // the top.
                this.particles[i][1] = -TextUtils.randomInRange(0, this.screen.screenHeight) / 6;
                if (newMode == 2 || newMode == 3) {
                    this.particles[i][3] = TextUtils.randomInRange(4, 12);
                    this.particles[i][2] = this.particles[i][3] / 4;
                } else if (newMode == 1) {
                    this.particles[i][2] = TextUtils.randomInRange(0, 1);
                    this.particles[i][3] = TextUtils.randomInRange(30, this.screen.screenHeight - 50);
                }
            }
        }
    }

    private void drawBolt(Graphics g, int cX, int cY, int segments) {
        // Only the start point is checked; trunk recursion ends once a step starts below
        // screenHeight or outside 0..screenWidth.
        if (cX >= 0 && cY <= this.screen.screenHeight && cX <= this.screen.screenWidth) {
            for(int i = 0; i < segments; ++i) {
                g.setColor(16777215);
                if (i == 0 || TextUtils.randomInRange(0, 1) != 0) {
                    int x;
                    int y;
                    if (i == 0 && segments != 1) {
                        y = TextUtils.randomInRange(20, 50);
                        // Trunk offset is a third of the drop times the randomExcluding result,
                        // e.g. a 30 px drop gives 10 px times that factor.
                        x = y / 3 * TextUtils.randomExcluding(-1, 1, 0);
                    } else {
                        y = TextUtils.randomInRange(20, 50);
                        x = TextUtils.randomExcluding(-20, 20, 0);
                        // Pushes branches 15 px further from zero: -5 becomes -20, 7 becomes 22, 0
                        // becomes 15.
                        if (x < 0) {
                            x -= 15;
                        } else {
                            x += 15;
                        }
                    }

                    // Trunk calls (segments 5) draw two adjacent lines for a thicker stroke;
                    // single-segment branches draw one.
                    for(int l = 0; l < segments && l < 2; ++l) {
                        g.drawLine(cX + l, cY, cX + l + x, cY + y);
                    }

                    if (segments != 1) {
                        if (i == 0) {
                            // Segment 0 carries the trunk on with the full count; other segments
                            // start a one-segment call, which draws once and stops.
                            this.drawBolt(g, cX + x, cY + y, segments);
                        } else {
                            this.drawBolt(g, cX + x, cY + y, 1);
                        }
                    }
                }
            }

        }
    }
}
